/*
 * Builds a tutorial view in code, adds two arrows given by head and tail screen points, marks the
 * second one as not curved, and shows the view as the whole content of the activity without any
 * layout resource.
 */
package com.privelia.tutorialviewsample;

import TutorialView.Arrow;
import TutorialView.TutorialView_2;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

public class ExampleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TutorialView_2 tutorialView = new TutorialView_2(this);
		Arrow arrow = new Arrow();
		arrow.setHead(new Point(100, 100));
		arrow.setTail(new Point(300, 300));
		tutorialView.addArrow(arrow);
		Arrow arrow2 = new Arrow();
		arrow2.setHead(new Point(500, 700));
		arrow2.setTail(new Point(200, 400));
		arrow2.setCurved(false);
		tutorialView.addArrow(arrow2);
		setContentView(tutorialView);
	}
	
}
