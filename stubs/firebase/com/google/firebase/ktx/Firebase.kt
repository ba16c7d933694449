// Stand-in for Firebase's Kotlin entry point, which no registry here serves. Compiled with the app.
package com.google.firebase.ktx

object Firebase
