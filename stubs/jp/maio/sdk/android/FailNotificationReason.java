// Stand-in for the maio SDK (an outside ad service): only what the Maio adapter calls.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    UNKNOWN
}
