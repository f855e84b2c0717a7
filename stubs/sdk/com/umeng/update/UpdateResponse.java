// Stand-in for the update SDK's update description; the app reads nothing from it
// (and the stand-in, never finding an update, passes none).
package com.umeng.update;

public class UpdateResponse {
}
