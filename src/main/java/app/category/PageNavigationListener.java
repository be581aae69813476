package app.category;

import java.util.ArrayList;

/**
 * Callbacks a host implements; the list methods take string lists and setPosition takes an int.
 */
public interface PageNavigationListener  {
    public void pageGrocers_go_pageLastAdds(ArrayList<String> list);

    public void pageLastAdds_go_pageGrocers(ArrayList<String> list);

public void  setPosition(int value);

public void  setCloseKeyboard();
public void  grocersList(ArrayList<String> list);

}
