/*
 * A page counter that ends once the current page reaches the maximum. A current page above the
 * maximum raises the maximum to match, so (5, 3) becomes page 5 of 5 and ends.
 */
package com.zenretec.listhelper.data;

public class SimplePageSymbol extends PageSymbol {

    int currPage, maxPage;


    public SimplePageSymbol(int curr, int max) {
        currPage = curr;
        maxPage = max;
        if(currPage>maxPage){
            maxPage=currPage;
        }
    }

    @Override
    public boolean isEndData() {
        return currPage >= maxPage;
    }

    public int getCurrPage() {
        return currPage;
    }

    public int getMaxPage() {
        return maxPage;
    }
}
