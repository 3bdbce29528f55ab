/*
 * Maps the shared options-menu entries (terms, disclaimer, about) to the Activity each one opens,
 * and starts it from the given Context. Any other item id falls to the default branch and does
 * nothing. The method returns no result, so callers cannot tell whether the item was handled.
 */
package com.selretec.avis.utils;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AboutActivity;
import com.selretec.avis.activity.DisclaimerActivity;
import com.selretec.avis.activity.TermsActivity;

public class CommonMenuHandler {

    public static void onOptionsItemSelected(MenuItem item, Context context) {
        switch (item.getItemId()) {

            // open terms screen
            case R.id.menu_terms:
                context.startActivity(new Intent(context, TermsActivity.class));
                break;

            case R.id.menu_disclaimer:
                // open disclaimer screen
                context.startActivity(new Intent(context, DisclaimerActivity.class));
                break;

            case R.id.menu_about:
                // open about screen
                context.startActivity(new Intent(context, AboutActivity.class));
                break;

            default:
                break;
        }

    }

}
