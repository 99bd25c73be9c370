/*
 * Shows a growth graph for one measurement on its own screen. onCreate reads the value, its date
 * and the graph type from the launching intent's extras, and onResume has a CanvasView draw into
 * the image view. The close button finishes the activity.
 */
package obnetec.childworld.ui.growth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;

public class ActivityGrowthGraph extends Activity {

	ImageButton mImgBtnCloseGraph;
	
	ImageView mDrawingImageView;
	
	 CanvasView.GraphType graphType = CanvasView.GraphType.BoysWeight;
	
	float currentMeasure;
	String currentMeasureDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras; a missing "type" key sets graphType to null and
		// replaces the BoysWeight default.
		Bundle bundle = getIntent().getExtras();
		
		currentMeasure = bundle.getFloat("currentMeasure");
		currentMeasureDate = bundle.getString("MeasureDate");
		graphType = (CanvasView.GraphType) bundle.get("type");
		
		setContentView(R.layout.activity_growth_graph);
		
		mImgBtnCloseGraph = (ImageButton)findViewById(R.id.mImgBtnCloseGraph);
		
		mDrawingImageView = (ImageView)findViewById(R.id.DrawingImageView);
		
		mImgBtnCloseGraph.setOnClickListener(CloseGraphListener);
		
	}
	
	View.OnClickListener CloseGraphListener = new View.OnClickListener() {
		public void onClick(View v) {
			ActivityGrowthGraph.this.finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting to the view defers the drawing until after layout, so getWidth and getHeight
		// return the measured size instead of zero.
		mDrawingImageView.post(new Runnable() {
			public void run() {
				new CanvasView(ActivityChildWorldMain.getInstance(), mDrawingImageView.getWidth(), mDrawingImageView.getHeight(),
						mDrawingImageView , graphType, currentMeasure,currentMeasureDate);
			}
		});
	}
}
