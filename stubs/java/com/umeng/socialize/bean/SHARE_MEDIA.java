// Stand-in for the Umeng social SDK's platform list: the two sign-in platforms the app offers.
package com.umeng.socialize.bean;

/**
 * Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
	QQ, SINA
}
