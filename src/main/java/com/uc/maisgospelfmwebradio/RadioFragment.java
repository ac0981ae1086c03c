/*
 * Has no code of its own: Fragment's default onCreateView inflates the layout id given to the
 * superclass constructor.
 */
package com.uc.maisgospelfmwebradio;

import androidx.fragment.app.Fragment;

/**
 * The radio screen, the navigation's start: the station's logo.
 */
public class RadioFragment extends Fragment {

    public RadioFragment() {
        super(R.layout.radio_fragment);
    }
}
