// Stand-in for Huawei's push message (see HmsMessageService).
package com.huawei.hms.push;

public class RemoteMessage {
}
