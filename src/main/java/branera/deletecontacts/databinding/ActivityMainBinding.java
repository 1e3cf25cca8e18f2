/*
 * Connects the main screen's layout to typed fields. inflate builds the view tree from the
 * activity_main layout and passes it to bind, which looks up the ad view, both buttons and the
 * contact list by ID. The returned object keeps these references so callers skip repeated lookups,
 * and getRoot gives the top container to use as screen content.
 */
package branera.deletecontacts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

import branera.deletecontacts.R;

public final class ActivityMainBinding implements ViewBinding {
    public final AdView adView;
    public final Button btnDelete;
    public final Button btnSelectAll;
    public final ListView listContacts;
    /**
     * Holds the same object as rootView, because bind passes the cast root for both.
     */
    public final ConstraintLayout main;
    private final ConstraintLayout rootView;

    private ActivityMainBinding(ConstraintLayout rootView, AdView adView, Button btnDelete, Button btnSelectAll, ListView listContacts, ConstraintLayout main) {
        this.rootView = rootView;
        this.adView = adView;
        this.btnDelete = btnDelete;
        this.btnSelectAll = btnSelectAll;
        this.listContacts = listContacts;
        this.main = main;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and added by hand only when attachToParent is true, so
        // parent must be non-null in that case.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id always holds the last ID tried, so the error names the first missing view; if
        // btnDelete is absent, id is still R.id.btnDelete when control reaches the throw.
        int id = R.id.adView;
        AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
        if (adView != null) {
            id = R.id.btnDelete;
            Button btnDelete = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnDelete != null) {
                id = R.id.btnSelectAll;
                Button btnSelectAll = (Button) ViewBindings.findChildViewById(rootView, id);
                if (btnSelectAll != null) {
                    id = R.id.listContacts;
                    ListView listContacts = (ListView) ViewBindings.findChildViewById(rootView, id);
                    if (listContacts != null) {
                        // The cast assumes the layout's root is a ConstraintLayout and throws
                        // ClassCastException otherwise.
                        ConstraintLayout main = (ConstraintLayout) rootView;
                        return new ActivityMainBinding(main, adView, btnDelete, btnSelectAll, listContacts, main);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
