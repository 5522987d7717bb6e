package com.selrelix.library;

import com.selrelix.library.controller.activity.SuperActivity;

/** A plain screen on the library's base activity, as an app screen extends it. */
public class TestScreen extends SuperActivity {
}
