/*
 * Mutable holder for a byte key with its length and a set of long counters; toString prints every
 * field on two lines.
 */
package unnamed;

public final class SymbolContext{

    public byte[] key = null;
    public int keyLength = 0;

    public long symbolLeft = 0, symbolRight=0;
    public long total=0, high=0, low=0 ;
    public int nByte=0;
    public long count=0;


    public final String toString(){
        String result;

        if(key != null){
            // new String(key) decodes every key byte, not only the first keyLength, using the
            // platform default charset.
            result = "Symbol key("+(new String(key))+") lenKey("+keyLength+")"
                                +" symbolLeft("+symbolLeft+") symbolRight("+symbolRight+")\n"
                                +" total("+total+") high("+high+") low("+low+") nByte("+nByte+") count("+count+")";
        }else{
            result = "Symbol key(null) lenKey("+keyLength+")"
                                +" symbolLeft("+symbolLeft+") symbolRight("+symbolRight+")\n"
                                +" total("+total+") high("+high+") low("+low+") nByte("+nByte+") count("+count+")";
        }

        return result;

    }

}
