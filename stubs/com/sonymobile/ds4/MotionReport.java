// Stand-in for Sony's DS4 motion report (a system service's data type): no fields are read here.
package com.sonymobile.ds4;

public class MotionReport {
}
