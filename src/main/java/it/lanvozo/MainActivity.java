package it.lanvozo;

import com.getcapacitor.BridgeActivity;

/**
 * Launcher activity: Capacitor's bridge with the plugins listed in assets/capacitor.plugins.json
 * and the Cordova plugins of res/xml/config.xml.
 */
public class MainActivity extends BridgeActivity {
}
