package app.billing;

import androidx.fragment.app.Fragment;

/**
 * Placeholder for the first commit's PublicForumFragment (the community issue brings it in) while
 * that file is still pending, so that CommunityFragment can host it. The build drops it then.
 */
public class PublicForumFragment extends Fragment {
}
