package com.talritro.room

// TRTC SDKAppID
const val appId = 0
// Secret key used to generate the UserSig
const val appKey = "YOUR_TRTC_SECRET_KEY"
