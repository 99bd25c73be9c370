/*
 * Builds a compound view from the share_control layout, with a skill picture and four share
 * buttons, and turns a tap on each button into a share of the current skill record. setChildSkil
 * must be called before setChildImage or any share, because every path reads the record's image
 * flag, picture and short description. Email, WhatsApp and SMS send the record's own image file
 * when it has one. Otherwise they insert the skill's drawable into the media store and share that
 * entry. Facebook is handed to a registered listener, and the other intents are started through
 * the main activity instance rather than this view's context.
 */
package obnetec.childworld.ui.skill;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obnetec.childworld.ActivityChildWorldMain;
import obnetec.childworld.R;
import obnetec.childworld.api.classes.Records.ClsRecord;
import obnetec.childworld.tools.ImagesFileManager;

/**
 * Share skill control
 */
public class ControlSkillShare extends LinearLayout implements View.OnClickListener{
	
	public static final String TAG = "ControlSkillShare";
		
	/**
	 * Root of the inflated layout. It is this view itself, because inflate attaches the layout to
	 * it and returns the root.
	 */
	View                         rootView;
	/**
	 * Kept from init and used for the external files folder, the media scanner connection and the
	 * WhatsApp toast.
	 */
	Context                      context;
	
	//Buttons
	ImageButton                  mEmailShareButtn;
	ImageButton                  mFacebookButtn;
	ImageButton                  mSmsShareButton;
	ImageButton                  mWhatsAppShareButton;
	
    //data
	ImageView                    mChildImage;
	OnFooterPopupCloseListener   closePopupCallback;
	/**
	 * Record whose picture and texts are shared. It is null until setChildSkil is called.
	 */
	ClsRecord                    mChildSkil;
	
	
	public ControlSkillShare(Context context) {
		super(context);
		init(context);
		
	}
	
	public ControlSkillShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	public void setChildSkil(ClsRecord childSkil) {
		this.mChildSkil = childSkil;
	}

    /**
     * Inflates the layout into this view and wires all four share buttons to onClick. Both
     * constructors call it, so calling it again would inflate a second copy of the layout.
     */
    public void init(Context context)
    {
    	this.context = context;
    	
    	LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView  = li.inflate(R.layout.share_control, this, true);
		
		mChildImage                 = (ImageView)   rootView.findViewById(R.id.mImgViewChildPic);
		mEmailShareButtn            = (ImageButton) rootView.findViewById(R.id.emailShareButton);
		mSmsShareButton             = (ImageButton) rootView.findViewById(R.id.smsShareButton);
		mWhatsAppShareButton        = (ImageButton) rootView.findViewById(R.id.whatsAppShareButton);
		mFacebookButtn              = (ImageButton) rootView.findViewById(R.id.facebookShareButton);
		
		mEmailShareButtn            .setOnClickListener(this);
		mSmsShareButton             .setOnClickListener(this);
		mWhatsAppShareButton        .setOnClickListener(this);
		mFacebookButtn              .setOnClickListener(this);
		
		
    }
    
    /**
     * Shows the record's stored image when it has one and ImagesFileManager can load it. It falls
     * back to the skill picture chosen by code when there is no image or the load returns null.
     */
    public void setChildImage()
	{
		if(mChildSkil.getHasImage())
		{
			Bitmap bitmap = ImagesFileManager.getImage(mChildSkil.getRecordImage());
			
			if(bitmap==null)
				 mChildImage.setImageDrawable(mChildSkil.getSkillPicByCode(mChildImage.getContext()));
			else
			{
				mChildImage.setImageBitmap(bitmap);
			}
		}
		else
		{
			mChildImage.setImageDrawable(mChildSkil.getSkillPicByCode(mChildImage.getContext()));
		}
	} 
    
    public void setClosePopupListener(OnFooterPopupCloseListener closePopupCallback)
	{
		this.closePopupCallback = closePopupCallback;
	}

	
	@Override
	public void onClick(View v) {
		
		// Dispatches by view id. Only the four buttons registered in init send clicks here, so the
		// default branch does nothing.
		switch (v.getId())
		{
			case R.id.whatsAppShareButton:
				doShareWhatsApp();

				break;

			case R.id.emailShareButton:
				doShareEmail();

				break;
			case R.id.smsShareButton:
				doShareSms();

				break;
			case R.id.facebookShareButton:
				doShareFacebook();
				break;
			
			default:
			break;
		}	
	}
	
	/**
	 * Builds an ACTION_SEND intent with the record category as subject and the short description
	 * as body, then opens a chooser titled Send Email. Any exception along the way is printed and
	 * the share is dropped.
	 */
	public void doShareEmail()
	{
		try{
			
				saveBitmapToMemory();

				Intent intEmail = new Intent(Intent.ACTION_SEND);
				intEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, mChildSkil.getSkillRecordCategory());
				intEmail.putExtra(android.content.Intent.EXTRA_TEXT, mChildSkil.getSkillShortDescription());

				if(mChildSkil.getHasImage())
				{
					// A record with its own image attaches the file from the ChildWorld folder
					// under external storage. For a file name a.jpg, the stream is <external
					// storage>/renleTix/ChildWorld/a.jpg.
					intEmail.setType("application/image");
					String filename        = mChildSkil.getRecordImage();
					String destinationPath = android.os.Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
					intEmail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destinationPath+ "/"+filename)));
				}
				else{
					intEmail.setType("image/*");
					
					// When insertImage returns null, Uri.parse throws a NullPointerException. It
					// is caught, so the intent goes out with a null stream.
					Uri uri = null;
					try{
						  uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
								  BitmapFactory.decodeResource(this.getResources(), mChildSkil.getSkillResourceIDByCode(getContext())), null, null));
					}
					catch(NullPointerException e)
					{
						
	                }
					
					intEmail.putExtra(Intent.EXTRA_STREAM, uri);
				}
	
				ActivityChildWorldMain.getInstance().startActivity(Intent.createChooser(intEmail,   "Send Email"));
			}
		    catch (Exception e) 
		    {
		    	e.printStackTrace();
			}
	}//doShareEmail

	/**
	 * Writes the bundled demo_child drawable to image.jpeg in the app's external Pictures folder,
	 * replacing any earlier copy. Write errors are printed and ignored. The email, SMS and
	 * WhatsApp shares each call it first.
	 */
	void saveBitmapToMemory()
	{
		BitmapDrawable drawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.demo_child);
		Bitmap bitmap = drawable.getBitmap();
		
		File imagefile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"image.jpeg");
		
		FileOutputStream fos = null;
		try {
		    fos = new FileOutputStream(imagefile);
		    bitmap.compress(Bitmap.CompressFormat.PNG, 81, fos);
		    fos.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Shares the short description and an image through the default SMS app. The image is scanned
	  * first so that the intent can carry the content Uri the scanner reports.
	  */
	 protected void doShareSms() 
	 {
		 saveBitmapToMemory();
		 // Final so that the anonymous scanner client can read it in onScanCompleted.
		 final String smsBody = mChildSkil.getSkillShortDescription();

		    // The client connects itself on creation and sends the SMS once the image is scanned
		    new MediaScannerConnection.MediaScannerConnectionClient()
		    			{
				                // Holds the connection so both callbacks can reach it. The
				                // initializer block connects as soon as the object is built, and
				                // no outside reference to the client is kept.
				                private MediaScannerConnection msc =  null; {
				                    msc = new MediaScannerConnection(context, this); msc.connect();



				                }
				                @Override
				                public void onMediaScannerConnected()
				                {
				                	
				                	// Picks the file to scan: either the record's own image path,
				                	// or the file path behind a media store entry made from the
				                	// skill drawable.
				                	String path = "";
				                	
									if(mChildSkil.getHasImage())
									{
										String filename        = mChildSkil.getRecordImage();
										String destinationPath = android.os.Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
										path = destinationPath+"/"+filename;
									}
									else
									{
										Uri uri = null;
										try
										{
											  uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
													  BitmapFactory.decodeResource(ControlSkillShare.this.getResources(), mChildSkil.getSkillResourceIDByCode(getContext())), null, null));
										}
										catch(NullPointerException e)
										{
											
										}
										
										// No picture stored (e.g. a full device): the text goes alone.
										if (uri != null)
											path = getRealPathFromURI(getContext(),uri);
									}
				                 
				                    // The scan result arrives in onScanCompleted along with the
				                    // file's Uri, which carries the share forward.
				                    msc.scanFile(path, null);

				                }

				                @Override
				                public void onScanCompleted(String path, Uri uri)
				                {
				                	Intent shareIntent = new Intent(Intent.ACTION_SEND);
				                	shareIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
				                	shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				                	shareIntent.setType("image/jpeg");
				                	// Limiting the intent to the default SMS package sends it
				                	// straight to that app, without a chooser.
				                	shareIntent.setPackage(Telephony.Sms.getDefaultSmsPackage(ActivityChildWorldMain.getInstance()));
				                	ActivityChildWorldMain.getInstance().startActivity(shareIntent);
				                    // The connection is closed only here, because it is needed
				                    // until the scan result arrives.
				                    msc.disconnect();
				              
				                }
		   };
	}
	 
	 /**
	  * Finds the filesystem path of a media store content Uri by querying its DATA column and
	  * reading the first row. The cursor is closed in finally, even when the read throws.
	  */
	 public String getRealPathFromURI(Context context, Uri contentUri) 
	 {
		 Cursor cursor = null;
		    try 
		    { 
		        String[] proj = { MediaStore.Images.Media.DATA };
		        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        cursor.moveToFirst();
		        return cursor.getString(column_index);
		    } 
		    finally 
		    {
		        if (cursor != null) 
		        {
		            cursor.close();
		        }
		    }
	}
	 
	/**
	 * Sends the image and short description to WhatsApp only. If no activity in that package
	 * accepts the intent, a short toast is shown instead.
	 */
	public void doShareWhatsApp() 
	{
	   saveBitmapToMemory();
	   Intent shareIntent = new Intent(Intent.ACTION_SEND);
	
	   if(mChildSkil.getHasImage())
	   {
			String filename        = mChildSkil.getRecordImage();
			String destinationPath = android.os.Environment.getExternalStorageDirectory().toString() + "/renleTix/ChildWorld";
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destinationPath + "/"+filename)));
	   }
	   else
	   {
		   Uri uri = null;
			try{
				  uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
						  BitmapFactory.decodeResource(this.getResources(), mChildSkil.getSkillResourceIDByCode(getContext())), null, null));
			}
			catch(NullPointerException e)
			{
				
            }
			
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	   }
	   
	   
	   String  shareBody = mChildSkil.getSkillShortDescription();
	   
	   // The type stays image/jpeg for both image sources.
	   shareIntent.setType("image/jpeg");
	   shareIntent.setPackage("com.whatsapp");
	   shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
	   
	   try
	   {
		   ActivityChildWorldMain.getInstance().startActivity(shareIntent);
	   }catch (ActivityNotFoundException e)
	   {
		   Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
	   }	
	}//doShareWhatsApp
	
	
	//--------Callback for the Facebook share button---------\\
	 public interface ShareDialogListener
	{
	  /**
	   * Implemented by the host that performs the Facebook share; this view only signals the tap.
	   */
	  public void onFacebookShareClick();
	}
	 
	/**
	 * Set through setOnFacebookShareListener. doShareFacebook calls it directly, so it must be set
	 * before the Facebook button is tapped.
	 */
	ShareDialogListener mCallback;
	
	public void setOnFacebookShareListener(ShareDialogListener callback)
	{

	   mCallback = callback;
	}
	
	public void doShareFacebook() 
	 {
		mCallback.onFacebookShareClick();
	 }
	
}
