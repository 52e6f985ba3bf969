package com.tortatix.sdk.core.open;

/**
 * Role information the game submits with SDKBase.submitUserInfo.
 */
public class UserInfo {
}
