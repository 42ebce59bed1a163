/*
 * Runs each embedded child activity through its own ActivityController, keyed by the id the host
 * passes in, and records the state each child has reached in a second map. startActivity creates
 * the child or hands it a new intent, then raises it to the manager's current state. The dispatch
 * methods first set curState and then walk the children through moveTo. moveTo is the only place
 * where lifecycle calls are made on a child.
 */
package com.u6u.merchant.bargain;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's LocalActivityManager (MainActivity's tabs): Robolectric's ActivityThread cannot
 * launch an embedded activity (startActivityNow), so each child is run by an ActivityController
 * instead, through the same states as the real manager: a started child goes up to the state
 * the manager is in and becomes the resumed one; pause and stop go to the children; the child's
 * window is never shown on its own, so its decor view can go into the parent's container.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * The values are ordered, so tests such as state >= STARTED mean "at least started"; moveTo
	 * and the dispatch loops depend on this order.
	 */
	private static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

	/**
	 * Insertion order is kept, so the dispatch loops visit children in the order they were first
	 * started; an entry is never removed, even after destroy.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Holds the last state each child reached; an entry is written as soon as a child is created,
	 * so every key of children has one.
	 */
	private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
	/**
	 * Set to the id last passed to startActivity and never cleared; only this child is ever moved
	 * up to RESUMED.
	 */
	private String resumedId;
	/**
	 * Starts at CREATED, so a child started before dispatchResume stops after create until the
	 * host resumes.
	 */
	private int curState = CREATED;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		if (child == null) {
			// The activity class is loaded from the intent's component, so the intent must name an
			// explicit class.
			try {
				child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			children.put(id, child);
			child.create();
			states.put(id, CREATED);
		} else {
			// A known id reuses the same activity and delivers the intent through newIntent, with
			// no second create.
			child.newIntent(intent);
		}
		// If the host is resumed, the previous child is paused back to STARTED before the new one
		// takes over. For example, tabs A then B while resumed: A goes RESUMED to STARTED, and B
		// goes CREATED to STARTED to RESUMED.
		if (resumedId != null && !resumedId.equals(id) && curState == RESUMED) {
			moveTo(resumedId, STARTED);
		}
		resumedId = id;
		moveTo(id, curState);
		// The child's window is returned so the caller can take its decor view.
		return child.get().getWindow();
	}

	/**
	 * Steps up first and then down, and each check reads the updated now. One call can therefore
	 * go from CREATED to RESUMED (start, postCreate, resume, postResume) or from RESUMED to
	 * CREATED (pause, then stop). From DESTROYED no branch matches and the state is stored
	 * unchanged.
	 */
	private void moveTo(String id, int state) {
		ActivityController<? extends Activity> child = children.get(id);
		int now = states.get(id);
		if (now == CREATED && state >= STARTED) {
			child.start().postCreate(null);
			now = STARTED;
		}
		if (now == STARTED && state == RESUMED) {
			child.resume().postResume();
			now = RESUMED;
		}
		if (now == RESUMED && state <= STARTED) {
			child.pause();
			now = STARTED;
		}
		if (now == STARTED && state == CREATED) {
			child.stop();
			now = CREATED;
		}
		states.put(id, now);
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		// An unknown id gives null rather than throwing.
		return child == null ? null : child.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return resumedId == null ? null : getActivity(resumedId);
	}

	@Implementation
	protected String getCurrentId() {
		return resumedId;
	}

	/**
	 * Saved state is ignored, and saveInstanceState returns null, so children are never restored
	 * after the host is recreated.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		// curState is set first so that children started later are also raised to RESUMED.
		curState = RESUMED;
		if (resumedId != null) {
			moveTo(resumedId, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		curState = STARTED;
		// Every resumed child is paused, not only resumedId.
		for (String id : children.keySet()) {
			if (states.get(id) == RESUMED) {
				moveTo(id, STARTED);
			}
		}
	}

	@Implementation
	protected void dispatchStop() {
		curState = CREATED;
		for (String id : children.keySet()) {
			// Resumed children are included; for them moveTo pauses before it stops.
			if (states.get(id) >= STARTED) {
				moveTo(id, CREATED);
			}
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Each live child is paused and stopped before destroy, so its callbacks run in platform
		// order.
		for (String id : children.keySet()) {
			if (states.get(id) != DESTROYED) {
				moveTo(id, CREATED);
				children.get(id).destroy();
				states.put(id, DESTROYED);
			}
		}
		curState = DESTROYED;
	}
}
