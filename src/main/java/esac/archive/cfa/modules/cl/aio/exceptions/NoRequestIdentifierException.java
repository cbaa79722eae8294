/*
 * A checked exception for a data request that returns no request ID. The no-argument form uses a
 * fixed message and the other form takes the caller's message.
 */
package esac.archive.cfa.modules.cl.aio.exceptions;

public class NoRequestIdentifierException extends Exception {
    
    private static final long serialVersionUID = -2723696232488524485L;

    public NoRequestIdentifierException(){
        super ("Empty Data Request. No data request ID returned.");
    }
    
    public NoRequestIdentifierException (String msg){
        super (msg);
    }
}
