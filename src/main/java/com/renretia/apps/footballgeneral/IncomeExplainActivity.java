/*
 * Screen that blocks the back key and offers three exits: open PurchaseActivity for a result,
 * restart the app, or simply finish. onCreate finds the buttons first and then attaches their
 * click handlers. An OK purchase result has InAppPurchaseHelper validate the cached record and
 * remove ads; the app is then restarted and this screen closed.
 */
package com.renretia.apps.footballgeneral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IncomeExplainActivity extends BaseActivity {
    private RobotoButton _btnSeeSubscriptionOptions;
    private RobotoButton _btnViewPrivacyAgain;
    private RobotoButton _btnRejectAndExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_income_explain);
            // Must run before the setup methods, which call setOnClickListener on these fields. A
            // missing view leaves a null field, and that setup method only logs.
            findAllViews();

            setupSeeSubscriptionOptions();
            setupViewPrivacyAgain();
            setupRejectAndExit();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Back is swallowed, so the user has to choose one of the buttons.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK result from PurchaseActivity counts. validateAndRemoveAds acts only if a
            // signed, unexpired record is cached, but the restart happens either way.
            if (requestCode == PurchaseActivity.REQUEST_CODE && resultCode == RESULT_OK){
                // buy pro
                InAppPurchaseHelper inAppHelper = new InAppPurchaseHelper(this);
                inAppHelper.validateAndRemoveAds(this);
                GUIContentHelper.restartApp(this);
                this.finish();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupSeeSubscriptionOptions(){
        try{
            _btnSeeSubscriptionOptions.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                        IncomeExplainActivity.this.startActivityForResult(intent, PurchaseActivity.REQUEST_CODE);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupViewPrivacyAgain(){
        try{
            _btnViewPrivacyAgain.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        GUIContentHelper.restartApp(IncomeExplainActivity.this);
                        IncomeExplainActivity.this.finish();
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void setupRejectAndExit(){
        try{
            // Unlike the other two buttons, this one finishes the screen without opening anything
            // or restarting the app.
            _btnRejectAndExit.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        IncomeExplainActivity.this.finish();
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void findAllViews(){
        try{
            _btnSeeSubscriptionOptions = findViewById(R.id.btnSeeSubscriptionOptions);
            _btnViewPrivacyAgain = findViewById(R.id.btnViewPrivacyAgain);
            _btnRejectAndExit = findViewById(R.id.btnRejectAndExit);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
