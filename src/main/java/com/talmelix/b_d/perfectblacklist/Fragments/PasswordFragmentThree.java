/*
 * Shows a password field and forwards every change of its text to the host activity through
 * TextChangedListener; the host does the checking. An optional hint, passed in the arguments with
 * the password, is written into the hint_out view when the hint button is tapped. With an empty
 * hint, the button is removed. Typefaces loaded from the app assets are applied to the heading,
 * hint and button views each time the view is built.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmelix.b_d.perfectblacklist.R;

public class PasswordFragmentThree extends Fragment {

    //Member Variables
    private String password;
    private String hint;
    EditText passwordText;
    TextView hintButton;
    private String smartPassword;

    //Events Variables
    private TextChangedListener listener;

    /**
     * Implemented by the host activity; it is called with the whole current text after each edit.
     */
    public interface TextChangedListener {
        public void onTextChanged(String in);
    }

    private static final String PASS_KEY = "com.example.sparrow.blacklistv10.Activities.Fragments.PasswordKey";
    private static final String HINT_KEY = "com.example.sparrow.blacklistv10.Activities.Fragments.HintKey";
    /**
     * The password and hint go into the arguments and are read back with getString in
     * onCreateView.
     */
    public static PasswordFragmentThree newInstance(String password, String hint, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable(PASS_KEY, password);
        args.putSerializable(HINT_KEY, hint);
        PasswordFragmentThree fragment = new PasswordFragmentThree();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // No check is made here, so a host that does not implement TextChangedListener fails with
        // a ClassCastException at attach time.
        listener = (TextChangedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Specifies layout to use when creating fragment
        final View view = inflater.inflate(R.layout.fragment_pass_three, container, false);
        // initializeFonts also assigns hintButton; the lookup below assigns it again to the same
        // view.
        initializeFonts(getActivity(), view);
        password = getArguments().getString(PASS_KEY);
        hint = getArguments().getString(HINT_KEY);
        hintButton =    (TextView)view.findViewById(R.id.fragThree_Button);
        passwordText = (EditText) view.findViewById(R.id.password_read);

        // An empty hint hides the button, so there is nothing to reveal.
        if(!(hint.length() > 0)){
            hintButton.setVisibility(View.GONE);
        }

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full text is sent on each change, not only the inserted characters.
                listener.onTextChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup uses the root view captured in onCreateView, so the hint lands in
                // this fragment's own layout.
                TextView hint_out =(TextView)view.findViewById(R.id.hint_out);
                hint_out.setText(hint);
            }
        });


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach to drop the reference to the host activity.
        listener = null;
    }

    /**
     * Loads each typeface from the assets every time the view is created, then applies them to the
     * two heading texts, the hint output and the hint button.
     */
    private void initializeFonts(Context c, View v){
        Typeface caviar   = Typeface.createFromAsset(c.getAssets(),"Caviar_Dreams_Bold.ttf");
        Typeface lobster  = Typeface.createFromAsset(c.getAssets(),"LobsterTwo-Regular.otf");
        Typeface titillium= Typeface.createFromAsset(c.getAssets(),"Titillium-Semibold.otf");
        Typeface.createFromAsset(c.getAssets(),"Lato-Regular.ttf");

        TextView welcome_back_text =    (TextView)v.findViewById(R.id.welcome_back_text);
        TextView welcome_back_text2=    (TextView)v.findViewById(R.id.welcome_back_text2);
        TextView hint_out =             (TextView)v.findViewById(R.id.hint_out);
        hintButton=                     (TextView)v.findViewById(R.id.fragThree_Button);

        welcome_back_text.setTypeface(lobster);
        welcome_back_text2.setTypeface(titillium);
        hint_out.setTypeface(titillium);
        hintButton.setTypeface(caviar);


    }

}
