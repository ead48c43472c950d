/*
 * Supplies the two pages of a tabbed pager: position 0 builds a new contacts fragment titled
 * Contacts, and position 1 a new group fragment titled Groups.
 */
package com.talteno.whatshide.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talteno.whatshide.fragments.eternal_ContactsFragment;
import com.talteno.whatshide.fragments.eternal_GroupFragment;

public class PagerAdapter extends FragmentStatePagerAdapter
{

	public PagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int pos)
	{
		switch (pos)
		{

			case 0:
				return new eternal_ContactsFragment();

			case 1:
				return new eternal_GroupFragment();

			default:
				return null;
		}
	}

	@Override
	public int getCount()
	{
		// Must match the cases in getItem and getPageTitle, which return null for any other
		// position.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		switch (position)
		{
			case 0:
				return "Contacts";
			case 1:
				return "Groups";
		}
		return null;
	}
}
