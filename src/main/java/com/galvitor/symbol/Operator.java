/*
 * Holds an operator's name, display symbol and evaluating command. The two-argument constructor
 * reuses the name as the symbol. Name and symbol are fixed once built, but the command can be
 * replaced later through setCommand.
 */
package com.galvitor.symbol;

import com.calvevio.grid.evaluator.MathCommandFace;

/**
 * A named operator with its symbol and the command that evaluates it.
 */
public class Operator
{
   private Operator(){}

   public Operator(String name, MathCommandFace command )
   {
      this();
      this.name    = name;
      this.command = command;
      // With no separate symbol given, getSymbol returns the same string as getName.
      this.symbol  = name;
   }
   public Operator(String name,String symbol, MathCommandFace command )
   {
      this();
      this.name    = name;
      this.command = command;
      this.symbol  = symbol;
   }
   

   @Override
public String toString( )
   {
      // Shows the name, not the symbol, wrapped in double quotes.
      return "操作符: \"" + name + "\"";
   }

   public final String getSymbol(){
      return symbol;
   }

   public final String getName(){
      return name;
   }

   public final MathCommandFace getCommand(){
      return command;
   }

   final public void setCommand( MathCommandFace command )
   {
      this.command = command;
   }

   private String name;
   private String symbol;
   private MathCommandFace command;
}
