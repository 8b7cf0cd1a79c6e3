package com.sun.rmi2rpc.gen;

/* synthetic class */
class AnalysedArrayClass$1
{

}
