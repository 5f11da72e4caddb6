// Stand-in replacement for Baidu push's com.baidu.frontia.FrontiaApplication: own code; a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
