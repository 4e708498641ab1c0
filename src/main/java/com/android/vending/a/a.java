package com.android.vending.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Market's billing service (com.android.vending.billing.IMarketBillingService): one call that
 * takes a request Bundle and gives the response Bundle.
 */
public interface a extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
