/*
 * Final subclass of BasePay that declares no members of its own.
 */
package com.evdavan.pay;

public final class PayEntry extends BasePay {

}
