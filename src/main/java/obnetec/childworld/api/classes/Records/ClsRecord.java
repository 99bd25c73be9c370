/*
 * Holds one journal record whose RecordTypeCode marks it as a growth measurement, skill or
 * vaccination. Getters turn raw text into display and numeric forms: several return "" for null,
 * weight and height are reformatted, and the F getters parse floats, with the age one driving the
 * sort in CMemberResults. Skill records map their RecordId to a drawable, either by building a
 * resource name for one-character ids or through a fixed table. Setters cover the note, image,
 * done flag and display date.
 */
package obnetec.childworld.api.classes.Records;

import android.content.Context;
import android.graphics.drawable.Drawable;

import obnetec.childworld.R;

public class ClsRecord {

	private String RecordId;
	private String RecordTitle;
	private String RecordDate;
	private String RecordDateToDisplay;
	private String DisplayDateFormat;
	private String AgeOfRecord;

	/**
	 * Boxed Booleans that may be null; their getters return them unchanged.
	 */
	private Boolean IsDone;
	private Boolean HasImage;
	private Boolean HasNote;

	private SourceEnum Source;
	private String SourceText;

	private String SkillRecordCategoryCode;
	private String SkillRecordCategory;
	private String SkillShortDescription;
	private String SkillLongDescription;

	private String AgeGrouping;
	private int AgeGroupingID;

	private String RecordImage; // in case there is not an image, the getter returns an empty string
	private String RecordNote; // in case there is not a note, the getter returns an empty string
	private String NoteAndImageKey;

	private String VaccineCode;
	private String VaccineUrl;
	private String VaccineDescription;
	private String VaccineSideEffects;

	/**
	 * Decides which CMemberResults type list a record belongs to.
	 */
	private RecordTypesEnum RecordTypeCode;

	/**
	 * Growth values are kept as text; the F getters below parse them to floats.
	 */
	private String Weight;
	private String WeightPercentile;
	private String Height;
	private String HeightPercentile;

    public String getVaccineGroupCode() {
        return this.VaccineCode;
    }
    public String getVaccineUrl() {
        return this.VaccineUrl;
    }
    public String getNoteAndImageKey() {
        return this.NoteAndImageKey;
    }

    public String getVaccineDescription() {
        return this.VaccineDescription;
    }
    public String getVaccineSideEffects() {
        return this.VaccineSideEffects;
    }

	/**
	 * Null yields "", which CMemberResults uses to leave weightless growth records out. The cut is
	 * made at the first ".00" anywhere in the text and written back into Weight, so "12.00"
	 * becomes "12" and "12.005" also becomes "12", while "3.50" is kept; later calls see the
	 * trimmed value.
	 */
	public String getWeight() {
        if (this.Weight == null)
            return "";
		// drops a trailing ".00" and keeps the trimmed value
		if (this.Weight.contains(".00"))
			Weight = Weight.substring(0, Weight.indexOf(".00"));
		return this.Weight;
	}
	/**
	 * Parses the stored text, which an earlier getWeight call may have trimmed; "12.00" and "12"
	 * both give 12.0. An empty or non-numeric weight makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public float getWeightF() {
        if (this.Weight == null)
            return 0f;

		return Float.parseFloat(this.Weight);
	}

	/**
	 * Null yields "". Text with a dot goes through float and back, so "75.50" gives "75.5" and
	 * "75.0" stays "75.0"; text without a dot, such as "75", is returned unchanged.
	 */
	public String getHeight() {
        if (this.Height == null)
            return "";

		if (this.Height.contains(".")) {
			return String.valueOf(getHeightF());
		}
		return this.Height;
	}
	public float getHeightF() {
        if (this.Height == null)
            return 0f;
        return Float.parseFloat(this.Height);
	}

	public String getWeightPercentile() { return this.WeightPercentile; }
	/**
	 * Strips the "<" and ">" markers before parsing, so "<3" gives 3.0 and ">97" gives 97.0; null
	 * or "" gives 0.
	 */
	public float getWeightPercentileF() {
		if (this.WeightPercentile == null || this.WeightPercentile.equals(""))
		    return 0f;

		String strWeightPerc = this.WeightPercentile.replace("<", "");
		strWeightPerc = strWeightPerc.replace(">", "");
		return Float.parseFloat(strWeightPerc);
	}

	public String getHeightPercentile() { return this.HeightPercentile; }
	/**
	 * Same marker stripping as the weight percentile, but only null maps to 0; an empty string
	 * reaches Float.parseFloat and throws NumberFormatException.
	 */
	public float getHeightPercentileF() {

	    if (this.HeightPercentile == null)
	        return 0f;

		String strHeightPerc = this.HeightPercentile.replace("<", "");
		strHeightPerc = strHeightPerc.replace(">", "");
		return Float.parseFloat(strHeightPerc);
	}

	public String getRecordImage () {
        if (this.RecordImage == null)
            return ("");
        return this.RecordImage;
    }

	public String getRecordNote () {
        if (this.RecordNote == null)
            return ("");
        return this.RecordNote;
    }
	public void setRecordNote (String recordNote) {
        this.RecordNote = recordNote;
    }

	public String getDisplayDateFormat () {
		return (this.DisplayDateFormat);
	}

	public String getRecordId () {
		return (this.RecordId);
	}
	
	public RecordTypesEnum getRecordTypeCode () {
		return (this.RecordTypeCode);
	}

	public Boolean getIsDone () { return (this.IsDone); }

	public SourceEnum getSource () { return (this.Source); }

	public String getRecordDate () {return (this.RecordDate);	}

	public String getRecordTitle () {return (this.RecordTitle);	}

	public String getAgeOfRecord () {return (this.AgeOfRecord);	}
	/**
	 * Null or "" gives 0, which puts such records first when CMemberResults sorts by age; "2.5"
	 * gives 2.5.
	 */
	public float getAgeOfRecordAsFloat () {
		if (this.AgeOfRecord != null && !this.AgeOfRecord.equals(""))
			return (Float.parseFloat(this.AgeOfRecord));
		return 0;
	}

	public int getAgeGroupingID () {return (this.AgeGroupingID);	}
	public String getAgeGrouping () {return (this.AgeGrouping);	}
	public String getSourceText () {return (this.SourceText);	}
	
	public Boolean getHasImage () {return (this.HasImage);	}
	public Boolean getHasNote () {return (this.HasNote);	}
    public void setHasNote (boolean hasnote) { this.HasNote = hasnote;  }
	public String getRecordDateToDisplay () {return (this.RecordDateToDisplay);	}
	public String getSkillRecordCategoryCode () {return (this.SkillRecordCategoryCode);}
	public String getSkillRecordCategory () {return (this.SkillRecordCategory);	}
	public String getSkillShortDescription () {return (this.SkillShortDescription);	}
	public String getSkillLongDescription () {return (this.SkillLongDescription);	}

    public void setRecordDateToDisplay (String recDate) { this.RecordDateToDisplay = recDate; }
    
    public void setRecordImage (String recImage) { this.RecordImage = recImage; }
    public void setHasImage (boolean hasImg) { this.HasImage = hasImg; }
    public void setIsDone (boolean isDone) { this.IsDone = isDone; }


	/**
	 * A one-character RecordId becomes a drawable name by prefixing "pic000", so "7" looks up
	 * "pic0007" by name. Ids "10" to "24" and "26" use the fixed table below, whose drawable
	 * numbers do not follow the id. If a looked-up name has no drawable, getIdentifier yields 0
	 * and getDrawable throws Resources.NotFoundException.
	 */
	public Drawable getSkillPicByCode(Context ctx){
		Drawable skillDrawable = null;


		if (this.RecordId.length() == 1){
			String skillID = "pic000" + this.RecordId;
			int resID = ctx.getResources().getIdentifier(skillID, "drawable", ctx.getPackageName());
			skillDrawable = ctx.getResources().getDrawable(resID);
		}

		else if (this.RecordId.equals("10"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0010);
		else if (this.RecordId.equals("11"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0012);
		else if (this.RecordId.equals("12"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0014);
		else if (this.RecordId.equals("13"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0016);
		else if (this.RecordId.equals("14"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0019);
		else if (this.RecordId.equals("15"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0021);
		else if (this.RecordId.equals("16"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0023);
		else if (this.RecordId.equals("17"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0025);
		else if (this.RecordId.equals("18"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0027);
		else if (this.RecordId.equals("19"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0028);
		else if (this.RecordId.equals("20"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0030);
		else if (this.RecordId.equals("21"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0032);
		else if (this.RecordId.equals("22"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0034);
		else if (this.RecordId.equals("23"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0036);
		else if (this.RecordId.equals("24"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0039);
		else if (this.RecordId.equals("26"))
			skillDrawable = ctx.getResources().getDrawable(R.drawable.pic0040);

		// Null for ids outside the table, such as "25" or "27".
		return skillDrawable;
	}

	/**
	 * Same mapping as getSkillPicByCode, but returns the resource id instead of loading the
	 * drawable. Ids outside the table give 0, and so does a one-character id whose name
	 * getIdentifier cannot find.
	 */
	public int getSkillResourceIDByCode(Context ctx){
		int skillResourceID;

		if (this.RecordId.length() == 1){
			String skillID = "pic000" + this.RecordId;
			skillResourceID = ctx.getResources().getIdentifier(skillID, "drawable", ctx.getPackageName());
		}

		else if (this.RecordId.equals("10"))
			skillResourceID = R.drawable.pic0010;
		else if (this.RecordId.equals("11"))
			skillResourceID = R.drawable.pic0012;
		else if (this.RecordId.equals("12"))
			skillResourceID = R.drawable.pic0014;
		else if (this.RecordId.equals("13"))
			skillResourceID = R.drawable.pic0016;
		else if (this.RecordId.equals("14"))
			skillResourceID = R.drawable.pic0019;
		else if (this.RecordId.equals("15"))
			skillResourceID = R.drawable.pic0021;
		else if (this.RecordId.equals("16"))
			skillResourceID = R.drawable.pic0023;
		else if (this.RecordId.equals("17"))
			skillResourceID = R.drawable.pic0025;
		else if (this.RecordId.equals("18"))
			skillResourceID = R.drawable.pic0027;
		else if (this.RecordId.equals("19"))
			skillResourceID = R.drawable.pic0028;
		else if (this.RecordId.equals("20"))
			skillResourceID = R.drawable.pic0030;
		else if (this.RecordId.equals("21"))
			skillResourceID = R.drawable.pic0032;
		else if (this.RecordId.equals("22"))
			skillResourceID = R.drawable.pic0034;
		else if (this.RecordId.equals("23"))
			skillResourceID = R.drawable.pic0036;
		else if (this.RecordId.equals("24"))
			skillResourceID = R.drawable.pic0039;
		else if (this.RecordId.equals("26"))
			skillResourceID = R.drawable.pic0040;
		else skillResourceID = 0;

		return skillResourceID;
	}

}
