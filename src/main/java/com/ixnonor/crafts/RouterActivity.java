/*
 * Routes a launch to one onboarding or paywall screen, chosen by BillingUtils checks on this
 * context, then closes itself.
 */
package com.ixnonor.crafts;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.BillingUtils;

import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.rc_old_oboarding.RCOldOnboardingActivity;

public final class RouterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> target;
        // The checks run in priority order and the first true one wins; when none holds,
        // NewOnboardingActivity is the default.
        if(BillingUtils.shouldShowOldOnboarding(this)){
            target = RCOldOnboardingActivity.class;
        }else if(BillingUtils.shouldShowNewPaywall(this)){
            target = PaywallActivityNew.class;
        }else if(BillingUtils.shouldShowMainOnboarding(this)){
            target = OnBoardingMainActivity.class;
        }else{
            target = NewOnboardingActivity.class;
        }
        final Intent intent = new Intent(this,target);
        startActivity(intent);
        // Finishing right after startActivity means Back from the target screen does not return to
        // this activity, which never sets any content.
        finish();
    }
}
