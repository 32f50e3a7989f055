// Stand-in for MultiType 2.x's Items: the list of items of any registered class.
package me.drakeet.multitype;

import java.util.ArrayList;

public class Items extends ArrayList<Object> {
}
