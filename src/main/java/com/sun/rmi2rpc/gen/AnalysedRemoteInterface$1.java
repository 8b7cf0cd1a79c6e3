package com.sun.rmi2rpc.gen;
