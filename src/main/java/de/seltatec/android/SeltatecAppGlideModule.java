package de.seltatec.android;

import s5.a_2;

public class SeltatecAppGlideModule extends a_2 {

}
