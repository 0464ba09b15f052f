package com.draviria.young.bean;

import java.util.List;

/**
 * One page of a list answer: data {"list": [...]}.
 */
public class ListEntity<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
