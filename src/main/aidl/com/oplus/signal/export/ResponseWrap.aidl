package com.oplus.signal.export;

parcelable ResponseWrap;
