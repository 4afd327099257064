/*
 * Shows the fragment_main_money layout and nothing more; it attaches no listeners and loads no
 * data.
 */
package com.telrazo.asking.fragment;

import android.os.Bundle;

import com.telrazo.asking.R;

public class MoneyRankFragment extends BaseFragment
{

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_main_money);
	}

	@Override
	protected void setListener()
	{

	}

	@Override
	protected void processLogic(Bundle savedInstanceState)
	{

	}

}
