package com.belnezo.spoz;

/**
 * The same subscription page as SpozBillingActivity, opened under its second binding
 * (SpozBillingActivity2_ViewBinding binds the same four views to the inherited fields).
 */
public class SpozBillingActivity2 extends SpozBillingActivity {
}
