// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: what a finished share or sign-out hands back (the code only receives it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
