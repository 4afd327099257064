package com.telrazo.asking.activity;

import android.os.Bundle;

import com.telrazo.asking.R;

public class CopyRightActivity extends BaseActivity
{
	@Override
	protected void initView(Bundle savedInstanceState)
	{
		// A static page: it only sets the layout, with no listeners or data.
		setContentView(R.layout.activity_copyright);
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
