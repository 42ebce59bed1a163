/*
 * An empty support Fragment subclass that adds no view or behavior.
 */
package com.u6u.merchant.bargain.fragment;

import android.support.v4.app.Fragment;

public class OffShelfHourseFragment extends Fragment
{
}
