package tan.cleaner.phone.memory.ram.boost.fragment;

import androidx.fragment.app.Fragment;

/**
 * Adds no view or behaviour beyond Fragment's defaults.
 */
public class PlaceholderFragment extends Fragment {

}
