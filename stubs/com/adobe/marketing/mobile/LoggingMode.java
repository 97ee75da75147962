/* Stand-in for the Adobe Experience Platform Mobile SDK (not served): the SDK's log levels. */
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR, WARNING, DEBUG, VERBOSE
}
