/*
 * Declares an empty final class with no fields or methods.
 */
package com.belravan.plugins.capacitor.googlepaysheet;

public final class GooglePaySheetModalPlugin$$ExternalSyntheticBackport0 {
}
