/*
 * Numbers six fragment kinds with integer codes 0 to 5 and converts a code back to its constant.
 */
package com.soltador.logomaker.enums;

public enum FragmentType {
    POPULAR(0),
    NEW(1),
    SHARED(2),
    DOWNLOADED(3),
    GALLERY(4),
    COMMUNITY(5);


    int code;

    FragmentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }


    /**
     * Reverse of getCode; any code outside 0..5, such as -1 or 6, throws TypeNotPresentException
     * instead of returning null.
     */
    public static FragmentType gerFromCode(int code) {
        switch (code) {
            case 0:
                return POPULAR;
            case 1:
                return NEW;
            case 2:
                return SHARED;
            case 3:
                return DOWNLOADED;
            case 4:
                return GALLERY;
            case 5:
                return COMMUNITY;
            default:
                throw new TypeNotPresentException("The type not present", new Throwable("The type not present"));
        }
    }


}
