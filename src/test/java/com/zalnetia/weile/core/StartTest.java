package com.zalnetia.weile.core;

import com.zalnetia.weile.AppStart;

/** The start command's test (AppStart) under the name the default test run picks up. */
public class StartTest extends AppStart {
}
