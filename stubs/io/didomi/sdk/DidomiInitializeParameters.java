/* Stand-in for the Didomi consent SDK (not served): the initialize parameters. */
package io.didomi.sdk;

public class DidomiInitializeParameters {
    final String languageCode;
    final String noticeId;

    public DidomiInitializeParameters(String apiKey, String localConfigurationPath,
            String remoteConfigurationUrl, String providerId, boolean disableDidomiRemoteConfig,
            String languageCode, String noticeId) {
        this.languageCode = languageCode;
        this.noticeId = noticeId;
    }
}
