/*
 * Holds one question-and-answer message with its author, dates, gender, message id and opened and
 * read flags, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in the same order, with each boolean as a single byte and
 * gender as a Serializable enum. The public constructor takes a read flag but leaves oppened at
 * false.
 */
package obnetec.childworld.api.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer implements Parcelable{
    public String autor         ;
    public String date          ;
    public String answer        ;
    public String question      ;
    public String questionDate  ;
    public String questionObject  ;
    public Gender gender        ;
    public String messageId ;
    public boolean oppened = false;
    public boolean readed = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so change both together.
     */
    protected Answer(Parcel in) {
        autor = in.readString();
        date = in.readString();
        answer = in.readString();
        question = in.readString();
        questionDate = in.readString();
        questionObject = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        oppened = in.readByte() != 0;
        readed = in.readByte() != 0;
        messageId = in.readString();
        gender = (Gender) in.readSerializable();
    }

    /**
     * Android reads this static CREATOR field to rebuild single Answer objects and arrays from a
     * Parcel.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(autor);
        dest.writeString(date);
        dest.writeString(answer);
        dest.writeString(question);
        dest.writeString(questionDate);
        dest.writeString(questionObject);
        dest.writeByte((byte) (oppened ? 1 : 0));
        dest.writeByte((byte) (readed ? 1 : 0));
        dest.writeString(messageId);
        // Java enums are Serializable, so the gender is written whole; a null gender is written as
        // null and read back as null.
        dest.writeSerializable(gender);
    }

    public enum Gender {
        /**
         * The int values, 0 for BOY and 1 for GIRL, are kept apart from the ordinal; the parcel
         * code writes the enum itself, not this value.
         */
        BOY(0), GIRL(1);

        private final int value;

        private Gender(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public Answer(String autor, String date, String answer, String question, String questionDate,String questionObject, Gender gender, boolean readed, String messageId) {
        this.autor = autor;
        this.date = date;
        this.answer = answer;
        this.question = question;
        this.questionDate = questionDate;
        this.questionObject = questionObject;
        this.gender = gender;
        this.readed = readed;
        this.messageId = messageId;
    }
}
