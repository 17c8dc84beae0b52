package app.net;

import ga.c0_2;

import jb.f_2;
import jb.m_2;
import jb.x_2;

import n8.e_2;

/**
 * Both calls take a single string and return the same wrapper type.
 */
public interface ApiService {
    @f_2
    e_2<c0_2> submitData(@x_2 String str);

    @m_2
    e_2<c0_2> loadData(@x_2 String str);
}
