package com.tencent.mobileqq.activity;

/** Test stand-in for the host's class that opens the drawer (QQ is not here). */
public class FrameHelperActivity {
}
