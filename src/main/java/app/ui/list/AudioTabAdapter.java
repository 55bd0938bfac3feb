/*
 * Serves fragments and their tab titles from two parallel lists that callers fill after
 * construction. The page count follows the fragment list alone, so each fragment needs a title at
 * the same index, or getPageTitle throws IndexOutOfBoundsException.
 */
package app.ui.list;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class AudioTabAdapter extends FragmentPagerAdapter
{

    public final ArrayList pageTitles = new ArrayList<>();
    public final ArrayList fragments = new ArrayList<>();

    public AudioTabAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return (CharSequence) pageTitles.get(position);
    }
}
