package obnetec.childworld.ui.NewChildRecords;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import obnetec.childworld.R;
import obnetec.childworld.ui.FragmentBase;

/**
 * Full-screen view of a record's child image; tapping anywhere on its container closes it.
 */
public class FragmentRecordChildImage extends FragmentBase {

    public static final String TAG = "FragmentRecordChildImage";
    View rootView;
    Bitmap mBitmap;
    ImageView mChildImage;
    FragmentRecordChildImage fragmantInstance;

    /**
     * Must be called before onCreateView, which applies the bitmap; a null bitmap shows an empty
     * image.
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_record_child_image, container, false);
        // Holds focus over the add-record form, as the form does, so that Back's key comes here
        // first and is routed to closeFragment, not to the form's own key listener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        fragmantInstance = this;
        mChildImage = (ImageView) rootView.findViewById(R.id.recordChildZoomedImage);
        View mContainer = rootView.findViewById(R.id.recordChildZoomedImageContainer);
        mChildImage.setImageBitmap(mBitmap);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        setFragmentPrev(TAG);
        return rootView;
    }

    /**
     * Removes this fragment with the same fade animations used to show it.
     */
    public void closeFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.remove(fragmantInstance);
        ft.commit();
    }
}
