/*
 * Immutable holder for one int value, fixed in the constructor.
 */
package obnetec.childworld.api.model.pojo;

public class ProcessDownload {

    public final int process;

    public ProcessDownload(int process){
        this.process = process;
    }
}
