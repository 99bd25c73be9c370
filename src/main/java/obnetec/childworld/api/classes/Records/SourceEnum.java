/*
 * Record sources with numeric codes 1 and 2; Member records make up the Added filter.
 */
package obnetec.childworld.api.classes.Records;

public enum SourceEnum {
    Obnetec(1),
    Member(2);

    private int type;

    SourceEnum(int type){
        this.type = type;
    }

    public int getNumericType(){
        return type;
    }
}
