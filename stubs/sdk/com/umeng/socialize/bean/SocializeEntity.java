// Stand-in for the share SDK's shared-content entity, handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
