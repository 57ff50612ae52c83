/*
 * Adapts the com.samsung.zirconia b callback to a com.android.vending.licensing.i callback. a() is
 * forwarded unchanged, while b() reads the status from the manager's samsungLicense and turns it
 * into either a b() call or an a(j.g) call.
 */
package com.velbevik.data;

import com.samsung.zirconia.b;

final class LicenseCallback 
		implements b{
	
	final LicenseManager licenseManager;
	final com.android.vending.licensing.i licenseCheckerCallback;
    
	/**
	 * Keeps the manager rather than the status, so the status is read when b() runs, not at
	 * construction.
	 */
	LicenseCallback(LicenseManager myLicenseManager, com.android.vending.licensing.i myLicenseCheckerCallback)
	{
		licenseManager = myLicenseManager;
		licenseCheckerCallback = myLicenseCheckerCallback;
	}
	
	@Override
	public final void a() {
		licenseCheckerCallback.a();
	}

	/**
	 * Only status 11 leads to licenseCheckerCallback.b(). Every other status leads to a(j.g), as
	 * does a samsungLicense that release has set to null.
	 */
	@Override
	public final void b() {
		if (licenseManager.samsungLicense != null){
			switch (licenseManager.samsungLicense.b()){
			case 11:
				licenseCheckerCallback.b();
				break;
			case 21:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 22:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 23:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 31:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 50:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 61:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 62:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 71:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 81:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			case 82:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
				break;
			default:
				licenseCheckerCallback.a(com.android.vending.licensing.j.g);
			}
		}else
			licenseCheckerCallback.a(com.android.vending.licensing.j.g);
	}
	
}
