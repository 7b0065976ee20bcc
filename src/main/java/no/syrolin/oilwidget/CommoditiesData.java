/*
 * Immutable record for one commodity row, built from strings parsed out of the server's JSON. The
 * constructor splits a pipe-joined symbol into a two-line display symbol and a separate chain
 * part. isPriceHigher derives direction from the change text alone.
 */
package no.syrolin.oilwidget;

public class CommoditiesData {

    private String realName, name, price, priceFormat, symbol, chain, change;

    public CommoditiesData(String realName, String name, String price, String symbol, String change, String priceFormat) {
        this.realName = realName;
        this.name = name;
        this.price = price;
        this.change = change;
        this.priceFormat = priceFormat;

        // Example: "A|B" gives symbol "B\nA" and chain "A". A pipe with other than exactly two
        // parts leaves both symbol and chain null.
        if(symbol.contains("|")){
            String chainsList []= symbol.split("\\|");
            if(chainsList.length == 2){
                this.symbol = chainsList[1] + "\n" + chainsList[0];
                this.chain = chainsList[0];
            }
        }else{
            this.symbol = symbol;
        }


    }

    public String getRealName() {
        return realName;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceFormat() {
        return priceFormat;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getChange() {
        return change;
    }

    public String getChain() {
        // Callers never see null here: a missing chain becomes an empty string.
        return chain == null ? "" : chain  ;
    }

    public boolean isPriceHigher(){
        // Throws NullPointerException if the change string was null.
        return !change.contains("-");
    }
}
