// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a contact synced from the
// phone's address book.
package com.jm.toolkit.manager.localcontacts.entity;

import java.util.ArrayList;
import java.util.List;

public class LocalContact {

    private String cid;
    private String name;
    private List<String> numbers = new ArrayList<>();

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }
}
